#!/usr/bin/env python3
"""Stand-in for the game's online server (the real one cannot be had): a plain HTTP server on
127.0.0.1 that speaks the client's protocol (PokerConnection, MessageDispatcher.handleMessage)
and keeps accounts, chips, tables and seats in memory.

    python3 stubs/server.py [port]      (default 8765, the port in poker.jad's URL)

A request is a POST of the session id (8 bytes, 0 for a new session) and the queued packets
(2-byte length, data), ended by a length of 0 (-1 when the client closes). The reply holds the
session id and the packets waiting for that session, each byte written as two letters 'a'..'p'.
"""
import io
import random
import struct
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock

START_CHIPS = 1000
SEATS = 4
STATE_SIZE = 192

lock = Lock()
accounts = {}   # name -> {"password", "chips"}
sessions = {}   # id -> {"name", "out": [packets]}
tables = {}     # id -> {"kind", "seats": [name or None] * 4, "state": bytes or None}


def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def read_utf(f):
    n = struct.unpack(">H", f.read(2))[0]
    return f.read(n).decode("utf-8", "replace")


def send_to(name, packet):
    for s in sessions.values():
        if s["name"] == name:
            s["out"].append(packet)


def seat_packet(kind, tid, seat, name):
    return bytes([kind]) + struct.pack(">qb", tid, seat) + utf(name) + bytes([0, 1]) + struct.pack(">q", accounts[name]["chips"])


def others(table, name):
    return [n for n in table["seats"] if n is not None and n != name]


def leave(name, tid):
    table = tables.get(tid)
    if table is None or name not in table["seats"]:
        return
    table["seats"][table["seats"].index(name)] = None
    for n in others(table, name):
        send_to(n, bytes([9]) + struct.pack(">q", tid) + utf(name))
    if not others(table, None):
        del tables[tid]


def join(session, kind):
    name = session["name"]
    for tid, table in tables.items():
        if table["kind"] == kind and name not in table["seats"] and None in table["seats"]:
            break
    else:
        tid = random.randint(1, 2 ** 62)
        table = tables[tid] = {"kind": kind, "seats": [None] * SEATS, "state": None}
    seat = table["seats"].index(None)
    table["seats"][seat] = name
    session["out"].append(seat_packet(1, tid, seat, name))
    for s, n in enumerate(table["seats"]):
        if n is not None and n != name:
            session["out"].append(seat_packet(3, tid, s, n))
            send_to(n, seat_packet(3, tid, seat, name))
    state = table["state"] if others(table, name) else None
    data = state or b""
    # the first seat of a new table gets no state: it sets the table up
    session["out"].append(bytes([8]) + struct.pack(">qhh", tid, 0, len(data)) + data + bytes([0]))


def rankings(name):
    order = sorted(accounts, key=lambda n: -accounts[n]["chips"])
    me = order.index(name)
    top = 3
    start = max(0, me - 1)
    if start <= top:
        shown, gap, first = order[:me + 2], None, 0
    else:
        shown, gap, first = order[:top] + order[start:me + 2], top, start
    out = bytes([16, len(shown), gap if gap is not None else len(shown)]) + struct.pack(">h", first)
    for n in shown:
        out += utf(n) + struct.pack(">q", accounts[n]["chips"])
    return out


def handle(session, packet):
    f = io.BytesIO(packet)
    kind = f.read(1)[0]
    name = session["name"]
    if kind == 1:
        f.read(2)
        name, password = read_utf(f), read_utf(f)
        account = accounts.setdefault(name, {"password": password, "chips": START_CHIPS})
        if account["password"] != password:
            session["out"].append(bytes([2]) + utf("wrong password") + bytes([1]))
            return
        session["name"] = name
        sitting = [(tid, t) for tid, t in tables.items() if name in t["seats"]]
        out = bytes([15]) + struct.pack(">h", len(sitting))
        for tid, t in sitting:
            names = [n for n in t["seats"] if n is not None]
            out += struct.pack(">qh", tid, len(names)) + b"".join(utf(n) for n in names) + bytes([0])
        session["out"].append(out)
    elif name is None:
        return
    elif kind == 2:
        status = f.read(1)[0]
        join(session, "private:" + read_utf(f) if status == 4 else "quick" if status == 3 else "level:%d" % status)
    elif kind == 3:
        leave(name, struct.unpack(">q", f.read(8))[0])
    elif kind == 4:
        tid, offset, length = struct.unpack(">qhh", f.read(12))
        data, seat = f.read(length), f.read(1)
        table = tables.get(tid)
        if table is None or name not in table["seats"]:
            return
        state = bytearray(table["state"] or b"\xff" * STATE_SIZE)
        state[offset:offset + length] = data
        table["state"] = bytes(state[:max(STATE_SIZE, offset + length)])
        for n in table["seats"]:
            if n is not None:
                send_to(n, bytes([8]) + struct.pack(">qhh", tid, offset, length) + data + seat)
    elif kind == 6:
        tid, length = struct.unpack(">qh", f.read(10))
        text = read_utf(io.BytesIO(f.read(length))).encode("utf-8")
        table = tables.get(tid)
        if table is not None and name in table["seats"]:
            for n in others(table, name):
                send_to(n, bytes([11]) + struct.pack(">qh", tid, len(text)) + text + utf(name))
    elif kind == 13 and f.read(1)[0] == 10:
        session["out"].append(rankings(name))
    elif kind == 14:
        accounts[name]["chips"] = struct.unpack(">q", f.read(8))[0]
    elif kind == 18:
        session["out"].append(bytes([6]) + utf(name) + bytes([0, 1]) + struct.pack(">q", accounts[name]["chips"]))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = io.BytesIO(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        sid = struct.unpack(">q", body.read(8))[0]
        with lock:
            if sid == 0:
                sid = random.randint(1, 2 ** 62)
                sessions[sid] = {"name": None, "out": []}
            session = sessions.get(sid)
            reply = struct.pack(">q", sid if session else -1)
            while session is not None:
                n = struct.unpack(">h", body.read(2))[0]
                if n <= 0:
                    break
                handle(session, body.read(n))
            if session is not None:
                for p in session["out"]:
                    reply += struct.pack(">h", len(p)) + p
                session["out"] = []
        reply += struct.pack(">h", 0)
        text = "".join(chr(97 + (b >> 4)) + chr(97 + (b & 15)) for b in reply).encode("ascii")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(text)))
        self.end_headers()
        self.wfile.write(text)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("poker stand-in server on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
