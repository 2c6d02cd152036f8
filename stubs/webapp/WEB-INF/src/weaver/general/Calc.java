package weaver.general;

// Stand-in for a class of the host application, called from index.jsp.
public class Calc {
	private String name = "calc";

	public int sum(int n) {
		int total = 0;
		for (int i = 1; i <= n; i++) {
			total += i;
		}
		return total;
	}

	public String describe(int n) {
		int total = sum(n);
		long big = total * 10000000000L;
		return format(total, name) + "/" + big;
	}

	public String format(int count, String label) {
		return label + ":" + count;
	}
}
