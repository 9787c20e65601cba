package pipeline

class PacketInput(val packet: processing.Packet, val quality: Int)
