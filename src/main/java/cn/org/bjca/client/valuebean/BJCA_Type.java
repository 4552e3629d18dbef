package cn.org.bjca.client.valuebean;

/**
 * Algorithm mode codes, held as plain int constants.
 */
public class BJCA_Type {

	// 加密模式
	public static final int BCA_ALGO_SM4_CBC = 0x00000190;// SM4 CBC分组加密模式
	/**
	 * Hex 0x00000066 equals decimal 102.
	 */
	public static final int BCA_ALGO_3DES_3KEY = 0x00000066;// 3DES 加密算法
}
