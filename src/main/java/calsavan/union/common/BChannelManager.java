/*
 * Lazily created singleton that holds the one channel BSDK forwards to. On creation it loads
 * aannmm.channel.ANM3rdChannel by reflection. If that class is missing, cannot be instantiated, or
 * is not a BApi, it falls back to BDefaultChannel.
 */
package calsavan.union.common;

/**
 * 渠道管理类
 *
 */
public class BChannelManager {
	private static BChannelManager instance = null;
	private BApi mChannel;
	private BChannelManager(){
		mChannel = getChannel();
	}
	
	/**
	 * The first call constructs the manager, and with it picks the channel.
	 */
	public static BChannelManager getInstance(){
		if(instance == null){
			instance = new BChannelManager();
		}
		
		return instance;
	}
	
	public BApi Channel(){
		return mChannel;
	}
	
	/**
	 * Replaces the channel used by every later BSDK call.
	 */
	public void setChannel(BApi channel){
		mChannel = channel;
	}
	
	private BApi getChannel(){
		try{
			BApi channel = findChannelByName("aannmm.channel.ANM3rdChannel");
			if(channel == null){
				return new BDefaultChannel();
			}

			return channel;
		}catch (Exception e){
			return new BDefaultChannel();
		}
	}
	
	private BApi findChannelByName(String name){
		try {
			Class<?> classType = Class.forName(name);
			// This needs a public no-argument constructor. A class that is not a BApi throws
			// ClassCastException here, which getChannel catches and turns into the default
			// channel.
			return (BApi)classType.newInstance();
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
