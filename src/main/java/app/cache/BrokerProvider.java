/*
 * Holds one shared broker that every getBroker caller receives.
 */
package app.cache;

public class BrokerProvider {

	private static final boolean debugEnabled=true;
	
	private static ImageRequest broker=new RequestBroker();

	public static ImageRequest getBroker(){
		return broker;
	}
}
