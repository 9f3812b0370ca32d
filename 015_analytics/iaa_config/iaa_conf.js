// In-App Analytics settings of this web app, written when the project was created.
var iaaConfig = {
    appKey: "$(IAA_APP_KEY)"
};
iaa.init(iaaConfig);
