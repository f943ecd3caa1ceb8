/*
 * Checks a name and code for registration by running a helper program bundled in the app's
 * resources and reading its printed result.
 */
import com.apple.cocoa.foundation.NSBundle;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class EsellerateWrapper{

	public static boolean validRegistration(String name, String code){
		if(name==null || code==null)
			return false;
		int validateResult = -1;
		boolean resultRead = false;
		try {
			String[] commands = new String[4];
			commands[0] = NSBundle.mainBundle().bundlePath()+"/Contents/Resources/eSellValidate";
			commands[1] = "eSellSecretArgument";
			commands[2] = name;
			commands[3] = code;
			// The arguments are passed as an array, so a name or code with spaces reaches the
			// helper as a single argument.
			Process pr = Runtime.getRuntime().exec(commands);
			BufferedReader in = new BufferedReader(new InputStreamReader(pr.getInputStream()));
			String result;
			while((result = in.readLine()) != null){
				if(result.startsWith("validateResult:")) {
					// "validateResult:" is 15 characters, so the number after it is parsed. If
					// several such lines appear, the last one wins.
					validateResult = Integer.parseInt(result.substring(15));
					resultRead = true;
				}
			}
		}catch(Exception e){
			System.out.println("Lux -> exception caught trying to use the eSellerate wrapper app:");
			System.out.println(e);
			return false;
			}
		// Returns true only when a result line was read and its value is nonzero. No result line,
		// a zero or an exception all give false.
		if(resultRead && validateResult != 0)
			return true;
		else
			return false;
	}
	
}
