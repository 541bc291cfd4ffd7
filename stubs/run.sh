#!/bin/sh
# Starts FastLoginClone in the Bukkit host stand-in (stubs/bukkit), in the git-ignored server folder run/,
# and passes it the console lines typed on standard input. Build first with the README's test command.
set -e
cd "$(dirname "$0")/.."
root=$PWD
mkdir -p run/plugins
cp target/FastLoginClone.jar run/plugins/
mvn -q -B -Dstyle.color=never -f stubs/bukkit/pom.xml dependency:build-classpath -Dmdep.outputFile="$root/run/classpath"
cd run
java -Djava.util.logging.SimpleFormatter.format='[%3$s] %5$s%n' \
    -cp "$root/stubs/bukkit/target/bukkit-1.0.jar:$(cat classpath)" org.bukkit.Server
