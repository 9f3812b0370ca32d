function start() {
    document.getElementById("message").innerHTML = "Ready.";
}
