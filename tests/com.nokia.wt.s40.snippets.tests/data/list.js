var list = {};
