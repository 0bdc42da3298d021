# Unpacks the AARs in target/aar into target/classes and links their resources with the app's, making R.
set -e
cd target
rm -rf aar-x res-z
mkdir -p classes aar-x res-z generated-sources/r
links= pacotes=
for aar in aar/*.aar; do
  x=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$x"
  [ ! -f "$x/classes.jar" ] || unzip -qo "$x/classes.jar" -d classes
  if [ -n "$(ls "$x/res" 2>/dev/null)" ]; then
    aapt2 compile --dir "$x/res" -o "res-z/${x#aar-x/}.zip"
    links="$links -R res-z/${x#aar-x/}.zip"
  fi
  pacotes="$pacotes:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")"
done
aapt2 compile --dir ../src/main/res -o res-z/app.zip
aapt2 link --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  --manifest ../src/main/AndroidManifest.xml $links -R res-z/app.zip \
  --java generated-sources/r --extra-packages "${pacotes#:}" -o app.ap_
