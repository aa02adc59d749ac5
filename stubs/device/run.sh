#!/bin/bash
# Starts the device stand-in behind three socat pty pairs; the program's ends are
# /tmp/galrefen/ttyS90 (serial), ttyACM90 (-usb) and rfcomm90 (-bt). Arguments go to the
# stand-in (e.g. -serial 21,16,0,56,148). Ctrl-C stops all.
D=/tmp/galrefen
mkdir -p $D
trap 'kill $(jobs -p) 2>/dev/null' EXIT
for n in ttyS90 ttyACM90 rfcomm90; do
	socat pty,raw,echo=0,link=$D/dev-$n pty,raw,echo=0,link=$D/$n &
done
sleep 1
java -cp "$(dirname "$0")/../../target/galrefen.jar" device.DeviceStandIn "$@" $D/dev-ttyS90 $D/dev-ttyACM90 $D/dev-rfcomm90
