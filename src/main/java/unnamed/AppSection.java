package unnamed;

import java.util.ArrayList;

/**
 * One section of the more-apps screen: a title and the apps listed under it.
 */
public final class AppSection {
    public String title;
    public ArrayList<AppsResponse.App> apps = new ArrayList<>();
}
