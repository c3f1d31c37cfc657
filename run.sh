#!/bin/sh
# Builds the game and starts it in MicroEmulator with poker.jad (needs a display: see README)
cd "$(dirname "$0")" || exit 1
mvn -q package -DskipTests || exit 1
exec java -cp "$(cat target/emulator.classpath)" org.microemu.app.Main --resizableDevice 128 128 \
  --appclasspath target/poker-1.0.jar --propertiesjad poker.jad "$@" poker.PokerMidlet
