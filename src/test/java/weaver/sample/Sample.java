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
}
