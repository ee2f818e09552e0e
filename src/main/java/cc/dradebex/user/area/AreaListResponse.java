/*
 * Gson target for the area-list response: a list named areas whose entries carry a title and a
 * name.
 */
package cc.dradebex.user.area;

import java.util.List;

public class AreaListResponse {

    private List<Area> areas;

    public List<Area> getAreas() {
        return areas;
    }

    public static class Area {
        private String title;
        private String name;

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }
    }

}
