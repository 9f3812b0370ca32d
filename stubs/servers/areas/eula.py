"""Stand-in for the EULA server (http://updates.example/eula/).

GET /eula/eula.conf  text properties: timestamp (ROOT/eula/timestamp) and eulaURL (this server's
                     /eula/eula.txt)
GET /eula/eula.txt   the licence text ROOT/eula/eula.txt
Both files are read on every request, so changing them publishes a new EULA.
"""
import os

PREFIX = '/eula/'


def handle(req, method, rest):
    folder = os.path.join(req.root, 'eula')
    if method != 'GET':
        return req.reply(405, 'method not allowed\n')
    if rest == 'eula.conf':
        with open(os.path.join(folder, 'timestamp'), encoding='utf-8') as f:
            timestamp = f.read().strip()
        return req.reply(200, 'timestamp=%s\neulaURL=%s/eula/eula.txt\n' % (timestamp, req.base_url))
    if rest == 'eula.txt':
        with open(os.path.join(folder, 'eula.txt'), 'rb') as f:
            return req.reply(200, f.read())
    return req.reply(404, 'not found\n')
