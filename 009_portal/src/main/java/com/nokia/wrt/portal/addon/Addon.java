package com.nokia.wrt.portal.addon;

import com.nokia.wrt.portal.PortalPlugin;
import com.nokia.wrt.portal.PortalPreferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.mortbay.util.ajax.JSON;
import org.w3c.dom.Element;

/**
 * Addon
 */
final class Addon implements IAddon {

    private static final DateFormat FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    private final Element element;
    private String name;
    private final Map<String, Publisher> publishers;

    public Addon(Element element, Map<String, Publisher> publishers) {
        this.element = element;
        this.publishers = publishers;
    }

    /**
     * Adds the given field when it exists
     * 
     * @param attr the attribute name
     * @param output the JSON output
     */
    private void addIfExists(String attr, JSON.Output output) {
        final String countText = AddonUtil.getAttributeText(element, "content",
                attr, "count");

        if (countText != null) {
            int count = 0;
            try {
                count = Integer.parseInt(countText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (count > 0) {
                output.add(attr, countText);
            }
        }

    }

    /**
     * Format the date
     * 
     * @param date the date
     * @return the date as a yyyymmdd number
     */
    private int format(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH) + 1;
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        return (year * 10000) + (month * 100) + day;
    }

    @Override
    public void fromJSON(Map json) {
    }

    /**
     * Get the addon type
     * 
     * @return the addon type
     */
    private String getAddonType() {
        return AddonUtil.getAttributeText(element, "type");
    }

    /**
     * Get the release date
     * 
     * @return the release date
     * @throws ParseException if not able to parse date
     */
    private Date getDate() throws ParseException {
        final String d = AddonUtil.getElementText(element, "release", "date");
        // a copy: list requests on several server threads parse dates at once
        return (d == null) ? new Date() : ((DateFormat) FORMAT.clone()).parse(d);
    }

    /**
     * Get the description
     * 
     * @return the description
     */
    private String getDescription() {
        return AddonUtil.getElementText(element, "description");
    }

    /**
     * Get the documentation URL
     * 
     * @return the documentation URL
     */
    private String getDocumentationUrl() {
        return AddonUtil.getAttributeText(element, "description", "help");
    }

    /**
     * Get feature status
     * 
     * @return feature status
     */
    private String getFeatureStatus() {
        return AddonUtil.getAttributeText(element, "status");
    }

    /**
     * Get the forum URL
     * 
     * @return the forum URL
     */
    private String getForumUrl() {
        return AddonUtil.getAttributeText(element, "description", "forum");
    }

    /**
     * Get icon URL
     * 
     * @return the icon url
     */
    private String getIconUrl() {
        return PortalPreferences.getAddonsUrl()
                + AddonUtil.getElementText(element, "icon");
    }

    /**
     * Get the id
     * 
     * @return the id
     */
    public String getId() {
        return AddonUtil.getElementText(element, "id");
    }

    private Set<IInstallableUnit> getInstalledIU() {
        final IProvisioningAgent agent = PortalPlugin.getDefault().getProvisioningAgent();
        final IProfileRegistry registry = agent == null ? null : (IProfileRegistry) agent
                .getService(IProfileRegistry.SERVICE_NAME);
        if (registry == null) {
            return Collections.emptySet();
        }

        IProfile profile = registry.getProfile(IProfileRegistry.SELF);
        if (profile != null) {
            final String id = getP2Id();
            IQuery<IInstallableUnit> query = QueryUtil
                    .createLatestQuery(QueryUtil.createLatestQuery(QueryUtil
                            .createIUQuery(id)));
            IQueryResult<IInstallableUnit> res = profile.available(query,
                    null);
            return res.toSet();
        }
        return Collections.emptySet();
    }

    /**
     * Get the p2 id
     * 
     * @return the p2 id
     */
    private String getP2Id() {
        return getId() + ".feature.group";
    }

    /**
     * Get the name
     * 
     * @return the name
     */
    public String getName() {
        if (name == null) {
            name = AddonUtil.getElementText(element, "name");
        }
        return name;
    }

    /**
     * Get the publisher
     * 
     * @return the publisher
     */
    private Publisher getPublisher() {
        Publisher publisher = publishers.get(getPublisherId());
        if (publisher != null) {
            return publisher;
        }
        return Publisher.DUMMY;
    }

    /**
     * Get the publisher id
     * 
     * @return the publisher id
     */
    private String getPublisherId() {
        return AddonUtil.getElementText(element, "publisher_id");
    }

    /**
     * Get short version
     * 
     * @return the short version
     */
    private String getShortVersion() {
        return AddonUtil.getAttributeText(element, "release", "version",
                "short");
    }

    /**
     * Get the sort weight for site
     * 
     * @return the sort weight
     */
    private int getSortWeight() {
        final String elementText = AddonUtil.getElementText(element,
                "sortweight");
        try {
            return (elementText != null) ? Integer.parseInt(elementText) : 0;
        } catch (NumberFormatException e) {
            PortalPlugin.log(e);
        }
        return 0;
    }

    /**
     * Get the update site
     * 
     * @return the update site
     */
    public String getUpdateSite() {
        return PortalPreferences.getAddonsUrl()
                + AddonUtil.getElementText(element, "updatesite");
    }

    /**
     * Get version string
     * 
     * @return the version string
     */
    private String getVersionString() {
        return AddonUtil.getElementText(element, "release", "version");
    }

    /**
     * Checks for update
     * 
     * @return true if has update
     */
    public boolean hasUpdate() {
        Set<IInstallableUnit> res = getInstalledIU();
        if (!res.isEmpty()) {
            Version version = res.iterator().next().getVersion();
            Version available = Version.parseVersion(getVersionString());
            if (available.compareTo(version) > 0) {
                return true;
            }
        }
        return false;
    }

    public void install() {
        if (AddonUtil.isP2Enabled()) {
            try {
                new InstallJob(getP2Id(), getUpdateSiteURI()).schedule();
            } catch (URISyntaxException e) {
                PortalPlugin.log(e);
            }
        } else {
            AddonUtil.informNoP2();
        }
    }

    /**
     * Checks if installed
     * 
     * @return true if is installed
     */
    public boolean isInstalled() {
        return !getInstalledIU().isEmpty();
    }

    /**
     * Checks if is system feature
     * 
     * @return true if is system
     */
    public boolean isSystem() {
        return "system".equals(getAddonType());
    }

    public void toJSON(JSON.Output output) {
        try {
            final Date date = getDate();
            output.add("update", hasUpdate());
            output.add("tags", AddonUtil.getElementText(element, "tags"));
            output.add("icon", getIconUrl());
            output.add("feature_type", getAddonType());
            output.add("publisher_id", getPublisherId());
            output.add("publisher_url", getPublisher().getUrl());
            output.add("discussion", getForumUrl());
            output.add("installed", isInstalled());
            output.add("link", getUpdateSite());
            output.add("pluginDate", format(date));
            output.add("version", getVersionString());
            output.add("id", getId());
            output.add("version_short", getShortVersion());
            output.add("category",
                    AddonUtil.getElementText(element, "category"));
            output.add("publisher_name", getPublisher().getName());
            output.add("description", getDescription());
            output.add("name", getName());
            output.add("documentation", getDocumentationUrl());
            output.add("release_date", date);
            output.add("sortweight", getSortWeight());
            output.add("feature_status", getFeatureStatus());
            addIfExists("templates", output);
            addIfExists("samples", output);
            addIfExists("library", output);
            addIfExists("snippets", output);
            addIfExists("doc", output);
        } catch (ParseException e) {
            PortalPlugin.log(e);
        }
    }

    public void uninstall() {
        if (AddonUtil.isP2Enabled()) {
            try {
                new UninstallJob(getP2Id(), getUpdateSiteURI()).schedule();
            } catch (URISyntaxException e) {
                PortalPlugin.log(e);
            }
        } else {
            AddonUtil.informNoP2();
        }
    }

    private URI getUpdateSiteURI() throws URISyntaxException {
        return new URI(getUpdateSite());
    }
}
