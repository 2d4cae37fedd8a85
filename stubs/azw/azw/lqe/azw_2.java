// Stand-in for the App plugin of the Cordova (PhoneGap) library the app ships with obfuscated names;
// the page's calls to it are not part of this app.
package azw.azw.lqe;

public class azw_2 extends azw.azw.lqe.azw.lqe_2 {
	public azw_2() {
	}
}
