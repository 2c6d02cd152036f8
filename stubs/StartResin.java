// Stand-in start for the container: Resin 4 embedded, serving one web root on 127.0.0.1.
// java -noverify -javaagent:target/onlinedebug-1.0.jar=debuglog -cp "$PWD/target/onlinedebug-1.0.jar:$PWD/target/lib/*" stubs/StartResin.java [port] [web root]

import com.caucho.resin.HttpEmbed;
import com.caucho.resin.ResinEmbed;
import com.caucho.resin.WebAppEmbed;

import java.io.File;

public class StartResin {
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String root = new File(args.length > 1 ? args[1] : "stubs/webapp").getAbsolutePath();
		ResinEmbed resin = new ResinEmbed();
		resin.addPort(new HttpEmbed(port, "127.0.0.1"));
		resin.addWebApp(new WebAppEmbed("/", root));
		resin.start();
		System.out.println("serving " + root + " on http://127.0.0.1:" + port + "/");
		resin.join();
	}
}
