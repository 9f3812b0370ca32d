/*
 * Series 40 web app runtime 1.0: the widget object (declarations for the JavaScript include
 * path; the runtime provides the object).
 */

/**
 * The running web app, as described by its config.xml.
 * @constructor
 */
function Widget() {}

/** @type String */
Widget.prototype.id = "";
/** @type String */
Widget.prototype.name = "";
/** @type String */
Widget.prototype.shortName = "";
/** @type String */
Widget.prototype.version = "";
/** @type String */
Widget.prototype.description = "";
/** @type String */
Widget.prototype.author = "";
/** @type String */
Widget.prototype.authorEmail = "";
/** @type String */
Widget.prototype.authorHref = "";
/** @type Number */
Widget.prototype.width = 0;
/** @type Number */
Widget.prototype.height = 0;
/**
 * Values the web app keeps between runs.
 * @type Storage
 */
Widget.prototype.preferences = null;

/**
 * Opens the URL in the phone's browser.
 * @param {String} url
 */
Widget.prototype.openURL = function(url) {};

/** @type Widget */
var widget = new Widget();
