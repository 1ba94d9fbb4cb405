/*
 * Extends SSLConfigInfo without adding members, giving this package its own SSL configuration
 * type.
 */
package com.lornelix.commons.ssf;

import com.lornelix.commons.server.SSLConfigInfo;

public class SSLServiceConfigInfo extends SSLConfigInfo {

}
