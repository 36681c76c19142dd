/*
 * Wraps the assignment list in one class, giving a concrete type that Preferences.getObject can
 * take as its Class argument.
 */
package app.h2.calrorel.h2app.utility;

import java.util.List;

public class PlaceImageAssignmentList {

    private List<PlaceImageAssignment> assignments;

    public PlaceImageAssignmentList(List<PlaceImageAssignment> assignments) {
        this.assignments = assignments;
    }

    public List<PlaceImageAssignment> getAssignments() {
        return assignments;
    }

    public void setAssignments(List<PlaceImageAssignment> assignments) {
        this.assignments = assignments;
    }
}
