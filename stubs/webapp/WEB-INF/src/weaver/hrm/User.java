package weaver.hrm;

// Stand-in for the host application's logged-in user, kept in the session as "weaver_user@bean".
public class User {
	private String loginid;

	public User(String loginid) {
		this.loginid = loginid;
	}
}
