// Stand-in for org.w3c.css.util.ApplContext of the W3C CSS validator with the maker's patch: the settings
// of one validation (language, profile, CSS version, medium) and the runtime context a product attaches
// with setNAC (its class lives in a fragment of this bundle, so it is typed by the caller). CSS version
// and medium are kept but not used by this stand-in.
package org.w3c.css.util;

public class ApplContext {

	private final String lang;
	private String profile;
	private String cssVersion;
	private String medium;
	private Object nac;

	public ApplContext(String lang) {
		this.lang = lang;
	}

	public String getLang() {
		return lang;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public void setCssVersion(String cssVersion) {
		this.cssVersion = cssVersion;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}

	@SuppressWarnings("unchecked")
	public <T> T getNAC() {
		return (T) nac;
	}

	public void setNAC(Object nac) {
		this.nac = nac;
	}
}
