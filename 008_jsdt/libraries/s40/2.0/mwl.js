/*
 * Mobile Web Library 2.0 for Series 40 web apps (declarations for the JavaScript include path;
 * the packaged app gets the implementation, mwl_src.js).
 */

/**
 * @constructor
 */
function __mwl() {}

/**
 * Adds a class to the target elements.
 * @param {String} target CSS selector or element
 * @param {String} className
 */
__mwl.prototype.addClass = function(target, className) {};

/**
 * Removes a class from the target elements.
 * @param {String} target CSS selector or element
 * @param {String} className
 */
__mwl.prototype.removeClass = function(target, className) {};

/**
 * Adds the class where it is missing and removes it where it is present.
 * @param {String} target CSS selector or element
 * @param {String} className
 */
__mwl.prototype.toggleClass = function(target, className) {};

/**
 * Replaces one class with another on the target elements.
 * @param {String} target CSS selector or element
 * @param {String} oldClass
 * @param {String} newClass
 */
__mwl.prototype.replaceClass = function(target, oldClass, newClass) {};

/**
 * Scrolls the page to the target element.
 * @param {String} target CSS selector or element
 */
__mwl.prototype.scrollTo = function(target) {};

/**
 * Calls the callback after delay milliseconds, again and again when repeat is true.
 * @param {String} name
 * @param {Number} delay
 * @param {Boolean} repeat
 * @param {Function} callback
 */
__mwl.prototype.timer = function(name, delay, repeat, callback) {};

/**
 * Stops the named timer.
 * @param {String} name
 */
__mwl.prototype.stopTimer = function(name) {};

/**
 * Calls the callback when the user swipes left on the target.
 * @param {String} target CSS selector or element
 * @param {Function} callback
 */
__mwl.prototype.addSwipeLeftListener = function(target, callback) {};

/**
 * Calls the callback when the user swipes right on the target.
 * @param {String} target CSS selector or element
 * @param {Function} callback
 */
__mwl.prototype.addSwipeRightListener = function(target, callback) {};

/**
 * Stops the default action and the propagation of the event.
 * @param {Event} event
 */
__mwl.prototype.cancelEvent = function(event) {};

/**
 * Loads the URL in the web app.
 * @param {String} url
 * @deprecated use widget.openURL
 */
__mwl.prototype.loadURL = function(url) {};

/**
 * Calls the callback when the user swipes up on the target.
 * @param {String} target CSS selector or element
 * @param {Function} callback
 */
__mwl.prototype.addSwipeUpListener = function(target, callback) {};

/**
 * Calls the callback when the user swipes down on the target.
 * @param {String} target CSS selector or element
 * @param {Function} callback
 */
__mwl.prototype.addSwipeDownListener = function(target, callback) {};

/**
 * Moves the class to the next target of a group, in a circle.
 * @param {String} targets CSS selector of the group
 * @param {String} className
 */
__mwl.prototype.iterateClass = function(targets, className) {};

/** @type __mwl */
var mwl = new __mwl();
