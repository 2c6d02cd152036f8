package weaver.sample;

// Test fixture: WClassFileTransformerTest checks these line numbers.
public class Sample {
	public static int sum(int n) {
		int total = 0;
		for (int i = 1; i <= n; i++) {
			total += i;
		}
		return total;
	}

	public static String describe(int n) {
		long big = n * 10000000000L;
		return format(n, "sample") + big;
	}

	static String format(int count, String label) {
		return label + count;
	}
}
