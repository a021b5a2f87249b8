// Stand-in for the ad SDK's consent status (ads are not part of this project): no consent form
// is needed.
package i1;

public class a_2 {
}
