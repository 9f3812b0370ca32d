var testlib = {};
