#!/usr/bin/env python3
# Stand-in for a serial receipt printer for com.gprinter's SerialPort: a pseudo-terminal whose
# slave end is the printer's tty. It keeps what the port writes and sends back what it is told.
# Usage: python3 stubs/printer/pty_printer.py [keepFile]
# stdout: "TTY <slave path>", then "RECV <hex>" per chunk received.
# stdin:  "SEND <hex>" writes those bytes towards the port (e.g. "SEND 13" = XOFF, "SEND 11" = XON).
# It runs until killed.
import os, pty, select, sys, tty

master, slave = pty.openpty()
tty.setraw(slave)
keep = open(sys.argv[1], "ab") if len(sys.argv) > 1 else None
print("TTY " + os.ttyname(slave), flush=True)
stdin = sys.stdin.fileno()
sources = [master, stdin]
pending = b""
while True:
    ready, _, _ = select.select(sources, [], [])
    if master in ready:
        try:
            data = os.read(master, 4096)
        except OSError:  # no process has the slave open just now
            data = b""
        if data:
            if keep:
                keep.write(data)
                keep.flush()
            print("RECV " + data.hex().upper(), flush=True)
    if stdin in ready:
        chunk = os.read(stdin, 4096)
        if not chunk:  # no more answers: keep receiving only
            sources = [master]
            continue
        pending += chunk
        while b"\n" in pending:
            line, pending = pending.split(b"\n", 1)
            line = line.decode().strip()
            if line.startswith("SEND "):
                os.write(master, bytes.fromhex(line[5:]))
