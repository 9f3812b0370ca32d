# Areas of the stand-in server (stubs/servers/server.py): one module per server it stands in for.
