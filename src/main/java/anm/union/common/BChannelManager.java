/*
 * A lazily created singleton that holds the active BApi channel. When first built it tries to
 * create a channel class by name through reflection. It falls back to BDefaultChannel if that
 * fails, and setChannel can replace the channel afterwards.
 */
package anm.union.common;

public class BChannelManager {
    private static BChannelManager instance = null;
    private BApi mChannel;

    private BChannelManager() {
        mChannel = this.getChannel();
    }

    public BApi Channel() {
        return mChannel;
    }

    /**
     * The first call runs the reflective lookup; later calls return the same instance.
     */
    public static BChannelManager getInstance() {
        if (instance == null) {
            instance = new BChannelManager();
        }
        return instance;
    }

    public void setChannel(BApi channel) {
        mChannel = channel;
    }

    private BApi getChannel() {
        try {
            final String ANM3RD_CHANNEL = "aannmm.channel.ANM3rdChannel";
            BApi channel = findChannelByName(ANM3RD_CHANNEL);
            if (channel == null) {
                return new BDefaultChannel();
            }
            return channel;
        } catch (Exception e) {
            return new BDefaultChannel();
        }
    }

    /**
     * 根据类名找渠道
     */

    private BApi findChannelByName(String name) {
        try {
            Class<?> aClass = Class.forName(name);
            // The class needs an accessible no-argument constructor. A class that exists but is
            // not a BApi throws ClassCastException, which getChannel catches and turns into the
            // default channel.
            return (BApi) aClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }


}
