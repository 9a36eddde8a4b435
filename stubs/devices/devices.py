# Stands in for two devices: the I2C bus /dev/i2c-1 (a one-file FUSE filesystem, "i2c MOUNTPOINT")
# and the sender on the serial port /dev/ttyACM0 (lines to stdout for socat, "serial").
import errno, fcntl, os, stat, struct, sys, termios, time

def i2c(mountpoint):
    from fusepy import FUSE, FuseOSError, Operations
    presets, log = os.environ['DEVICES_I2C_PRESETS'], os.environ['DEVICES_I2C_LOG']

    def preset(address, register):
        # lines like 0x48:0x01=12 34, re-read on each access
        try:
            with open(presets) as f:
                lines = f.read().splitlines()
        except OSError:
            return b''
        for line in reversed(lines):
            key, eq, value = line.partition('=')
            a, _, r = key.partition(':')
            if eq and (int(a, 16), int(r, 16)) == (address, register):
                return bytes(int(b, 16) for b in value.split())
        return b''

    class Bus(Operations):
        use_ns = True
        def __init__(self):
            self.handles, self.next = {}, 0
        def getattr(self, path, fh=None):
            return {'st_mode': stat.S_IFREG | 0o666, 'st_nlink': 1}
        def open(self, path, flags):
            self.next += 1
            self.handles[self.next] = {'address': 0, 'data': b''}
            return self.next
        def release(self, path, fh):
            self.handles.pop(fh, None)
        def ioctl(self, path, cmd, arg, fh, flags, data):
            if cmd != 0x0703:  # I2C_SLAVE
                raise FuseOSError(errno.ENOTTY)
            self.handles[fh]['address'] = arg or 0
            return 0
        def write(self, path, data, offset, fh):
            h = self.handles[fh]
            with open(log, 'a') as f:
                f.write('0x%02x %s\n' % (h['address'], ' '.join('%02x' % b for b in data)))
            h['data'] = preset(h['address'], data[0]) if data else b''
            return len(data)
        def read(self, path, size, offset, fh):
            h = self.handles[fh]
            out, h['data'] = h['data'][:size], h['data'][size:]
            return out.ljust(size, b'\0')
        def truncate(self, path, length, fh=None):
            return 0

    FUSE(Bus(), mountpoint, foreground=True, nothreads=True, direct_io=True)

def serial():
    # one line of the feed file every 0.1 s, round after round; the file is re-read for each line.
    # What no reader took within 0.02 s is dropped, so a new reader gets current lines.
    feed, port, i = os.environ['DEVICES_SERIAL_FEED'], os.open('/dev/ttyACM0', os.O_RDONLY | os.O_NOCTTY), 0
    while True:
        try:
            with open(feed, 'rb') as f:
                lines = [l.rstrip(b'\r') for l in f.read().split(b'\n') if l.strip()]
        except OSError:
            lines = []
        if lines:
            os.write(1, lines[i % len(lines)] + b'\n')
            i += 1
        for _ in range(5):
            time.sleep(0.02)
            if struct.unpack('i', fcntl.ioctl(port, termios.FIONREAD, b'\0' * 4))[0]:
                termios.tcflush(port, termios.TCIFLUSH)

i2c(sys.argv[2]) if sys.argv[1] == 'i2c' else serial()
