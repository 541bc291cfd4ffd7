#!/bin/bash
# Starts the plugin and the AuthMe stand-in in the Bukkit host stand-in in run/, beside the Mojang API stand-in,
# which answers "premium" for the names given (stubs/run.sh Notch jeb_). Console lines come from standard input.
set -e
cd "$(dirname "$0")/.."
root=$PWD port=${MOJANG_PORT:-25580}
mkdir -p run/plugins/FastLoginClone
cp target/FastLoginClone.jar stubs/authme/target/AuthMe.jar run/plugins/
cd run/plugins/FastLoginClone
[ -f config.yml ] || jar xf "$root/target/FastLoginClone.jar" config.yml
sed -i "s|^mojangApiUrl:.*|mojangApiUrl: 'http://127.0.0.1:$port/users/profiles/minecraft/'|" config.yml
java "$root/stubs/mojang/MojangApi.java" $port "$@" &
trap "kill $!" EXIT
cd "$root/run"
mvn -q -B -f ../stubs/bukkit/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/classpath"
until (: > /dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.2; done
java -Djava.util.logging.SimpleFormatter.format='[%3$s] %5$s%n' \
    -cp "../stubs/bukkit/target/bukkit-1.0.jar:$(cat classpath)" org.bukkit.Server
