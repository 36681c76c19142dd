package de.calrorel.h2.api.bos;

import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;

import org.junit.Test;

public class PermissionTest {

	@Test
	public void differentUsersOrGatewaysAreNotEqual() {
		// "Aa" and "BB" have the same String hash code.
		assertNotEquals(new User("Aa", null, "en", "DE"), new User("BB", null, "en", "DE"));

		// user1 on gateway ...2 and user2 on gateway ...1 give the same hash sum.
		User user1 = new User("user1", null, "en", "DE"), user2 = new User("user2", null, "en", "DE");
		Gateway home = new Gateway("123456789012341", new ArrayList<Node>(), new ArrayList<Place>());
		Gateway cottage = new Gateway("123456789012342", new ArrayList<Node>(), new ArrayList<Place>());
		assertNotEquals(new Permission(PermissionType.OWNS, user1, cottage, "Cottage"),
				new Permission(PermissionType.OWNS, user2, home, "Home"));
	}

}
