#!/bin/bash
# Stands in for the devices of the robot board (sysfs GPIO, /dev/i2c-1, /dev/ttyACM0, Sense HAT frame
# buffer /dev/fb0): runs "$@" as root in private mount and pid namespaces holding them; all is gone after.
# Settings: DEVICES_SERIAL_FEED (lines for the serial port), DEVICES_I2C_PRESETS (lines 0x48:0x01=12 34),
# DEVICES_I2C_LOG (each write: address and bytes in hex).
if [ -z "$DEVICES_INSIDE" ]; then  # unshare holds back TERM: a signal here kills all inside
  DEVICES_INSIDE=1 unshare -mpf --kill-child --mount-proc bash "$0" "$@" <&0 & p=$!
  for s in HUP:129 INT:130 TERM:143; do trap "kill -9 $p; exit ${s#*:}" ${s%:*}; done; wait $p; exit
fi
unset DEVICES_INSIDE
H=$(cd "$(dirname "$0")" && pwd) T=/dev/.devices g=/sys/class/gpio
export DEVICES_SERIAL_FEED=$(realpath -m "${DEVICES_SERIAL_FEED:-$T/serial-feed}")
export DEVICES_I2C_PRESETS=$(realpath -m "${DEVICES_I2C_PRESETS:-$T/i2c-presets}")
export DEVICES_I2C_LOG=$(realpath -m "${DEVICES_I2C_LOG:-$T/i2c-log}")
mount -t tmpfs -o mode=755 none /dev && mkdir -p /dev/pts /dev/shm $T || exit 1
mount -t tmpfs -o mode=755 none /sys/class && mkdir -p $g /sys/class/graphics/fb0 || exit 1
mount -t devpts -o newinstance,ptmxmode=0666 devpts /dev/pts && mount -t tmpfs none /dev/shm || exit 1
for d in null:1:3 zero:1:5 full:1:7 random:1:8 urandom:1:9 tty:5:0 fuse:10:229; do
  IFS=: read n a b <<< "$d"; mknod -m 666 /dev/$n c $a $b
done
ln -s pts/ptmx /dev/ptmx; ln -s /proc/self/fd /dev/fd
for n in 0:stdin 1:stdout 2:stderr; do ln -s /proc/self/fd/${n%:*} /dev/${n#*:}; done
touch $T/serial-feed $T/i2c-presets /dev/i2c-1 $g/export; mkfifo $g/unexport
echo 'RPi-Sense FB' > /sys/class/graphics/fb0/name; head -c 128 /dev/zero > /dev/fb0
# the kernel's part of GPIO: export makes gpio<ID>/{direction,value}, unexport removes it
n=0; while sleep 0.05; do mapfile -t L < $g/export
  while [ $n -lt ${#L[@]} ]; do i=${L[n++]}; [ -z "$i" ] || [ -e $g/gpio$i ] || { mkdir $g/.new &&
    echo in > $g/.new/direction && echo 0 > $g/.new/value && mv $g/.new $g/gpio$i; }; done
done &
while :; do while read -r i; do [ -z "$i" ] || rm -rf "$g/gpio$i"; done < $g/unexport; done &
/usr/bin/python3 "$H/devices.py" i2c /dev/i2c-1 &
socat PTY,link=/dev/ttyACM0,raw,echo=0,wait-slave EXEC:"/usr/bin/python3 $H/devices.py serial" &
for i in {1..100}; do [ -e /dev/ttyACM0 ] && grep -q ' /dev/i2c-1 ' /proc/self/mountinfo && break; sleep 0.05; done
exec 3< /dev/ttyACM0  # keeps the port open between readers
"$@" 3<&-  # leaving pid 1 ends every process and mount made here
