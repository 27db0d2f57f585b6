package com.ralrelix.internal.ibeacon;

import com.ralrelix.proximity.util.HexUtils;

import java.util.UUID;

public final class BeaconAdvertisementData {
	public UUID uuid;
	public int major;
	public int minor;
	public int measuredPower;
	
	/**
	 * Needs at least 30 bytes, since index 29 is read. Shorter input throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BeaconAdvertisementData(byte[] advertisement) {
		// 16-byte proximity UUID at offset 9, followed by major, minor and measured power
		byte[] uuidBytes = new byte[16];
		System.arraycopy(advertisement, 9, uuidBytes, 0, 16);
		String uuidString = HexUtils.toHex(uuidBytes);
		// Splits the 32 hex digits as 8-4-4-4-12 with dashes so UUID.fromString accepts them.
		this.uuid = UUID.fromString(uuidString.substring(0, 8) + "-" + uuidString.substring(8, 12) + "-"
		      + uuidString.substring(12, 16) + "-" + uuidString.substring(16, 20) + "-" + uuidString.substring(20, 32));
		
		// Read big-endian and unsigned, for example bytes 0x01,0x02 give 258, so the range is 0 to
		// 65535.
		this.major = Integer.parseInt(HexUtils.toHex(new byte[]{advertisement[25], advertisement[26]}), 16);
		this.minor = Integer.parseInt(HexUtils.toHex(new byte[]{advertisement[27], advertisement[28]}), 16);
		// One signed byte, the calibrated power in dBm, for example 0xC5 gives -59.
		this.measuredPower = advertisement[29];
	}
	
	@Override
	public final String toString() {
		return ("IBeaconAdvertisementData " + "[uuid=" + this.uuid + ", major=" + this.major + ", minor=" + this.minor
		      + ", measuredPower=" + this.measuredPower + "]");
	}
}
