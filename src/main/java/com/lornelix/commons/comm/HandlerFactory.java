package com.lornelix.commons.comm;

/**
 * 处理器工厂。<br>
 * 用于创建Packet、PacketHeader及Handler。
 * 
 */
public interface HandlerFactory {
	/**
	 * 创建 Handler。
	 * 
	 * @param request
	 *            request
	 * @return Handler
	 * @throws IllegalRequestException
	 *             如果无法匹配Handler，则抛出该异常
	 */
	Handler createHandler(Packet request) throws IllegalRequestException;

	/**
	 * 创建PacketHeader。
	 * 
	 * @return PacketHeader
	 */
	PacketHeader createHeader();
	
	/**
	 * 创建 Packet。
	 * 
	 * @param header PacketHeader
	 * @return Packet
	 */
	Packet createPacket(PacketHeader header);
}
