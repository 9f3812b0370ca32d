"""Stand-in for the external-IP echo service (http://bot.whatismyipaddress.com/).

GET /ip/   the caller's address, as one line of text
"""
PREFIX = '/ip/'


def handle(req, method, rest):
    if method != 'GET':
        return req.reply(405, 'method not allowed\n')
    return req.reply(200, req.client_address[0] + '\n')
