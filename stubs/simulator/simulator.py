#!/usr/bin/env python3
# Stand-in for the simulator program the IDE previews web apps in (started by
# com.nokia.wrt.preview.PreviewSimulator as: simulator.py -port N [app] [-debug]).
# It connects to the IDE's WDE sim channel on localhost:N, says Connected, and answers the preview
# requests (one JSON object per line) after reading the package: a local .wgt, or URLs it fetches.
# While a local app is shown it asks the IDE every WRT_SIM_MONITOR seconds (default 5, 0 = never)
# whether the app changed (ResourceMonitor) and reloads the package named in the answer.
# It prints what it does; WRT_SIM_LOG=<file> appends the same lines to that file.
import json
import os
import signal
import socket
import sys
import threading
import time
import urllib.request
import xml.etree.ElementTree as ET
import zipfile

LOG = os.environ.get("WRT_SIM_LOG")
MONITOR = float(os.environ.get("WRT_SIM_MONITOR", "5"))


def log(msg):
    line = "[simulator] " + msg
    print(line, flush=True)
    if LOG:
        with open(LOG, "a", encoding="utf-8") as f:
            f.write(line + "\n")


def read_package(path):
    """File name -> CRC of a .wgt, and the widget name from its config.xml."""
    with zipfile.ZipFile(path) as z:
        files = {i.filename: i.CRC for i in z.infolist() if not i.is_dir()}
        name = None
        if "config.xml" in files:
            root = ET.fromstring(z.read("config.xml"))
            for el in root.iter():
                if el.tag.split("}")[-1] == "name":
                    name = (el.text or "").strip()
                    break
    return files, name


class Simulator:
    def __init__(self, sock):
        self.sock = sock
        self.lock = threading.Lock()
        self.app = None          # local package being shown
        self.files = {}
        self.waiting = 0.0       # time the pending ResourceMonitor request was sent

    def send(self, msg):
        with self.lock:
            self.sock.sendall((json.dumps(msg) + "\n").encode("utf-8"))
            log("sent " + json.dumps(msg))

    def show(self, path):
        files, name = read_package(path)
        changed = sorted(f for f in set(files) | set(self.files)
                         if files.get(f) != self.files.get(f)) if self.app == path else []
        self.app, self.files = path, files
        log("showing '%s' from %s: %d files%s" % (name, path, len(files),
            ", changed: " + ", ".join(changed) if changed else ""))

    def handle(self, msg):
        kind, method = msg.get("type"), msg.get("method")
        params = msg.get("params") or {}
        if kind == "SimCoreMessage" and method == "LocalPreviewWebApp":
            path = params.get("config")
            try:
                self.show(path)
            except (OSError, zipfile.BadZipFile, ET.ParseError) as e:
                log("cannot read package %s: %s" % (path, e))
                self.app = None
            self.send({"type": "Response", "method": "LocalPreview", "params": {"webapp": path}})
        elif kind == "SimCoreMessage" and method == "CloudPreviewWebApp":
            for url in (params.get("config"), params.get("url")):
                try:
                    with urllib.request.urlopen(url, timeout=20) as r:
                        log("fetched %s: %d bytes" % (url, len(r.read())))
                except (OSError, ValueError) as e:
                    log("cannot fetch %s: %s" % (url, e))
            self.send({"type": "Response", "method": "CloudPreview", "params": {"webapp": params.get("url")}})
        elif kind == "ResourceMonitor" and method == "UpdatedFiles":
            self.waiting = 0.0
            status, package = params.get("status"), params.get("package")
            log("resource monitor: " + str(status))
            if status == "FilesModified" and package:
                try:
                    self.show(package)
                except (OSError, zipfile.BadZipFile, ET.ParseError) as e:
                    log("cannot read package %s: %s" % (package, e))
            elif status == "InvalidApp":
                self.app = None
        else:
            log("ignored message " + json.dumps(msg))

    def monitor(self):
        while MONITOR > 0:
            time.sleep(MONITOR)
            # one request at a time; a lost answer is given up after 60 s
            if self.app and (not self.waiting or time.time() - self.waiting > 60):
                self.waiting = time.time()
                self.send({"type": "ResourceMonitor", "method": "GetUpdatedFiles",
                           "params": {"webapp": self.app}})


def main(argv):
    port, app, debug = None, None, False
    i = 0
    while i < len(argv):
        if argv[i] == "-port":
            port = int(argv[i + 1])
            i += 1
        elif argv[i] == "-debug":
            debug = True
        else:
            app = argv[i]
        i += 1
    log("started: port=%s app=%s debug=%s" % (port, app, debug))
    if port is None:
        log("no -port given: nothing to connect to")
        return 1
    sock = None
    for _ in range(20):
        try:
            sock = socket.create_connection(("localhost", port))
            break
        except OSError:
            time.sleep(0.5)
    if sock is None:
        log("cannot connect to localhost:%d" % port)
        return 1
    sim = Simulator(sock)

    def stop(signum, frame):
        try:
            sim.send({"type": "Connection", "method": "Disconnected"})
        except OSError:
            pass
        log("stopped")
        os._exit(0)
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)

    sim.send({"type": "Connection", "method": "Connected"})
    threading.Thread(target=sim.monitor, daemon=True).start()
    buf = b""
    while True:
        try:
            data = sock.recv(4096)
        except OSError:
            data = b""
        if not data:
            log("the IDE closed the connection")
            return 0
        buf += data
        while b"\n" in buf:
            line, buf = buf.split(b"\n", 1)
            if not line.strip():
                continue
            log("received " + line.decode("utf-8", "replace"))
            try:
                msg = json.loads(line.decode("utf-8"))
            except ValueError as e:
                log("not a JSON message: %s" % e)
                continue
            threading.Thread(target=sim.handle, args=(msg,), daemon=True).start()


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
