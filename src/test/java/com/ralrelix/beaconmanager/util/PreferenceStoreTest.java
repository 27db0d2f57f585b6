package com.ralrelix.beaconmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrelix.beaconmanager.model.BeaconCredentials;
import com.ralrelix.beaconmanager.model.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheOrganizationAndTheOrganizationListThroughGson() {
        assertNull(PreferenceStore.getOrganization(context).getName());
        assertTrue(PreferenceStore.getOrganizations(context).isEmpty());

        List<Organization> organizations = new Gson().fromJson(
                "[{\"id\":\"org-acme\",\"name\":\"Acme Retail\"},{\"id\":\"org-labs\",\"name\":\"Acme Labs\"}]",
                new TypeToken<List<Organization>>() { }.getType());
        PreferenceStore.setOrganizations(context, organizations);
        PreferenceStore.setOrganization(context, organizations.get(1));

        assertEquals(2, PreferenceStore.getOrganizations(context).size());
        assertEquals("Acme Retail", PreferenceStore.getOrganizations(context).get(0).getName());
        assertEquals("org-labs", PreferenceStore.getOrganization(context).getId());
        assertEquals("Acme Labs", PreferenceStore.getOrganization(context).getName());
    }

    @Test
    public void refreshStateKeepsTheThreeValuesForOneLoad() {
        RefreshStateStore.saveState("server-key", "app-key", true);
        assertTrue(RefreshStateStore.hasState());

        BeaconCredentials credentials = RefreshStateStore.loadState();
        assertEquals("server-key", credentials.key);
        assertEquals("app-key", credentials.value);
        assertTrue(credentials.encrypted);
        assertFalse(RefreshStateStore.hasState());
        assertNull(RefreshStateStore.loadState());
    }
}
