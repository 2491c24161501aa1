#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, builds the resources with aapt into target/resources.ap_
# and compiles R (the app's and one per AAR package) into target/classes.
set -e
T=target G=target/gen A=com/gallabex/zhengjianzhao
rm -rf $T/res $G && mkdir -p $T/res $G $T/classes/com/android/tools
S=()
for a in $T/aar/*.aar; do
  d=$T/res/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $T/classes; done
  [ -d $d/res ] || continue
  find $d/res -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/"@id\//"@+id\//g' \
    -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
  S+=(-S $d/res)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F $T/resources.ap_
sed -i 's/public static final class/public static class/' $G/$A/R.java
for m in $T/res/*/AndroidManifest.xml; do
  p=$(grep -o 'package="[^"]*"' $m | cut -d'"' -f2)
  mkdir -p $G/${p//.//} && {
    echo "package $p; public final class R {"
    grep -o 'public static class [a-z]*' $G/$A/R.java | while read -r _ _ _ c; do
      echo "public static class $c extends com.gallabex.zhengjianzhao.R.$c {}"; done
    echo "}"; } > $G/${p//.//}/R.java
done
javac -nowarn -d $T/classes $(find $G -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.gallabex.zhengjianzhao\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/$T/resources.ap_ > $T/classes/com/android/tools/test_config.properties
