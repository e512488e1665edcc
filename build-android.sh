#!/bin/sh
# Run by Maven (generate-sources): unpacks the AAR dependencies that Maven copied to
# target/aar-files, puts their classes on the class path, links the app's and the libraries'
# resources with Debian's aapt into R classes and target/resources.ap_, and builds the native
# audio stand-in (stubs/native) into target/native.
set -e
T=${1:-target}
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/native
for f in $T/aar-files/*.aar; do
  d=$T/aar/$(basename $f .aar); mkdir -p $d; unzip -q -o $f -d $d
  case $(basename $f) in monitor-*) out=$T/test-classes;; *) out=$T/classes;; esac
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $out -x 'META-INF/*'
done
# aapt 1 reads neither <id> tags nor forward @id references, which the libraries use.
sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' $T/aar/*/res/values/values.xml
sed -i -E 's/<attr format="[a-z|]+" name="(android:[A-Za-z]+)"\/>/<attr name="\1"\/>/g' $T/aar/constraintlayout-*/res/values/values.xml
find $T/aar -path '*/res/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
RES=$(for d in $T/aar/*/res; do [ -d $d ] && printf ' -S %s' $d; done)
PKGS=$( (cat $T/aar/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2; echo unnamed) | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
JDK=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
gcc -shared -fPIC -O2 -I$JDK/include -I$JDK/include/linux -o $T/native/libRecorderExample.so stubs/native/RecorderExample.c
