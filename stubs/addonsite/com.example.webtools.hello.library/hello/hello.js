/* Hello Library 1.0 (stand-in add-on library): greets the user. */
var hello = {
    greet: function (name) {
        return 'Hello, ' + (name || 'world') + '!';
    }
};
