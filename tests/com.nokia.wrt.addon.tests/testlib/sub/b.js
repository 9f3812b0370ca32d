testlib.b = 1;
