#!/usr/bin/env bash
# Build steps Maven has no plugin for, run in generate-sources: unpack the AARs that
# copy-dependencies put in target/aar, compile the resources with Debian's aapt into R.java and a
# resource apk for Robolectric, and build the native engine stand-ins with gcc.
set -euo pipefail
target=target
mkdir -p $target/classes/com/android/tools $target/generated-sources/r $target/native

overlays=() packages=()
for aar in $target/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $target/classes; fi
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  packages+=("$package")
  # androidx.core's attrs clash with support-compat's; its package still gets an R class
  if [ -d "$dir/res" ] && [ "$package" != androidx.core ]; then overlays+=(-S "$dir/res"); fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $target/generated-sources/r -F $target/resources.ap_
# the app's own Manifest.java names its permission
rm -f $target/generated-sources/r/com/ralverio/invizimalsboth/Manifest.java

cat > $target/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.ralverio.invizimalsboth
EOF

for library in smartar invizimals6_android; do
  gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -o $target/native/lib$library.so stubs/native/$library.c
done

# the Firebase stand-in's TLS, made here (no keys are committed): a local CA that the JVM trusts
# and a certificate for each host that stubs/firebase/hosts lists
if [ ! -f $target/firebase/truststore.jks ]; then
  mkdir -p $target/firebase && cd $target/firebase
  names=$(sed 's/^[^ ]* //; s/ /,DNS:/g' ../../stubs/firebase/hosts)
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=local-ca -keyout ca.key -out ca.crt
  openssl req -newkey rsa:2048 -nodes -subj /CN=localhost -keyout server.key -out server.csr
  openssl x509 -req -in server.csr -CA ca.crt -CAkey ca.key -CAcreateserial -days 3650 -out server.crt \
    -extfile <(echo "subjectAltName=DNS:$names")
  keytool -importcert -noprompt -alias local-ca -file ca.crt -keystore truststore.jks -storepass changeit
fi
