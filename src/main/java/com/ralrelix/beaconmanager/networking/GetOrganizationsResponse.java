/*
 * Carries the organizations list of a token check reply; getOrganizations returns the held list
 * itself, which LoginActivity stores and then shows.
 */
package com.ralrelix.beaconmanager.networking;

import com.ralrelix.beaconmanager.model.Organization;
import com.ralrelix.proguard.Keep;

import java.util.List;

/**
 * Result of verifyTokenAndGetOrganizations: the organizations of the token's user.
 */
public class GetOrganizationsResponse implements Keep {

    private List<Organization> organizations;

    public List<Organization> getOrganizations() {
        return organizations;
    }
}
