var taps = 0;

function tapped() {
    taps++;
    document.getElementById("count").innerHTML = taps;
    mwl.toggleClass("#button", "pressed");
}
