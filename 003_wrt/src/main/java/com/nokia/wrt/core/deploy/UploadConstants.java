/*
 * Each constant names a persistent project property under the shared qualifier
 * com.nokia.wrt.upload; the local names must stay unchanged, or values stored on projects earlier
 * are no longer found.
 */
package com.nokia.wrt.core.deploy;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Persistent project properties holding the results of the last upload.
 */
public class UploadConstants {
    private static final String QUALIFIER = "com.nokia.wrt.upload"; //$NON-NLS-1$

    /**
     * Persistent properties hold string values, so each URL and host is stored as text.
     */
    public static final QualifiedName PREV_URL_PROPERTY = new QualifiedName(QUALIFIER, "prevURL"); //$NON-NLS-1$

    public static final QualifiedName VISION_SERVER_PROPERTY = new QualifiedName(QUALIFIER, "visionServer"); //$NON-NLS-1$

    public static final QualifiedName PARAM_URL_PROPERTY = new QualifiedName(QUALIFIER, "paramURL"); //$NON-NLS-1$

    public static final QualifiedName BASE_URL_PROPERTY = new QualifiedName(QUALIFIER, "baseURL"); //$NON-NLS-1$

    public static final QualifiedName START_URL_PROPERTY = new QualifiedName(QUALIFIER, "startURL"); //$NON-NLS-1$

    public static final QualifiedName WAM_HOST_PROPERTY = new QualifiedName(QUALIFIER, "wamHost"); //$NON-NLS-1$
}
