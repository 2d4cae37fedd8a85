// Stand-in for the Device plugin of the Cordova (PhoneGap) library the app ships with obfuscated names;
// the page's calls to it are not part of this app.
package azw.azw.lqe;

public class oxm extends azw.azw.lqe.azw.lqe_2 {
	public oxm() {
	}
}
