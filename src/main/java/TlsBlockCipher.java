/*
 * Protects records with a block cipher plus a MAC. processBytes expands a master key into MAC
 * keys, cipher keys and IVs, and must run before deriveBytes or computeChunk, which use the MACs
 * it creates. deriveBytes appends the write MAC and padding, then encrypts block by block.
 * computeChunk decrypts and checks padding and read MAC together, then returns the payload, or
 * sends an alert and throws.
 */
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.io.IOException;

public final class TlsBlockCipher extends CipherSuite {
    private short version;
    private SequencedMac writeHmac;
    private SequencedMac readHmac;
    private BlockCipher decryptCipher;
    private BlockCipher encryptCipher;
    private Digest writeMac;
    private Digest readMac;
    private int keyLength;
    
    protected TlsBlockCipher(BlockCipher encryptCipher, BlockCipher decryptCipher, 
            Digest writeMac, Digest readMac, int keyLength, short version) {
        this.encryptCipher = encryptCipher;
        this.decryptCipher = decryptCipher;
        this.writeMac = writeMac;
        this.readMac = readMac;
        this.keyLength = keyLength;
        this.version = version;
    }
    
    protected final void processBytes(byte[] key, byte[] random1, byte[] random2) {
        // This makes room for two MAC keys, two cipher keys and two IVs: with 16-byte keys,
        // 20-byte digests and 16-byte blocks that is 32 + 40 + 32 = 104 bytes. readMac is assumed
        // to have the same digest size as writeMac.
        int keySize = this.keyLength * 2 + this.writeMac.getDigestSize() * 2 + this.encryptCipher.getBlockSize() * 2;
        byte[] keyMaterial = new byte[keySize];
        
        byte[] combinedRandom = new byte[random1.length + random2.length];
        // The seed is random2 followed by random1.
        System.arraycopy(random1, 0, combinedRandom, random2.length, random1.length);
        System.arraycopy(random2, 0, combinedRandom, 0, random2.length);
        
        ByteWriter.tlsPrf(key, ByteWriter.toBytes("key expansion"), combinedRandom, keyMaterial);
        
        int offset = 0;
        
        this.writeHmac = new SequencedMac(this.writeMac, keyMaterial, offset, this.writeMac.getDigestSize());
        offset += this.writeMac.getDigestSize();
        
        this.readHmac = new SequencedMac(this.readMac, keyMaterial, offset, this.readMac.getDigestSize());
        offset += this.readMac.getDigestSize();
        
        // With the sizes above, the layout is write MAC 0-19, read MAC 20-39, encrypt key 40-55,
        // decrypt key 56-71, encrypt IV 72-87 and decrypt IV 88-103. The IV offsets skip both
        // keys, and the decrypt IV also skips the encrypt IV.
        initCipher(true, this.encryptCipher, keyMaterial, this.keyLength, offset, offset + this.keyLength * 2);
        offset += this.keyLength;
        
        initCipher(false, this.decryptCipher, keyMaterial, this.keyLength, offset, offset + this.keyLength + this.decryptCipher.getBlockSize());
    }
    
    private static void initCipher(boolean encrypt, BlockCipher cipher, byte[] keyMaterial, 
            int keyLength, int keyOffset, int ivOffset) {
        ByteBlock keyBlock = new ByteBlock(keyMaterial, keyOffset, keyLength);
        cipher.init(encrypt, new ParametersWithIV(keyBlock, keyMaterial, ivOffset, cipher.getBlockSize()));
    }
    
    protected final byte[] deriveBytes(short messageType, byte[] data, int offset, int length) {
        int blockSize = this.encryptCipher.getBlockSize();
        int macLenWithType = this.writeHmac.getMacLength();
        // Padding fills the record to a whole number of blocks, including the length byte. For
        // example, 5 bytes with a 20-byte MAC and 16-byte blocks give 26 % 16 = 10, so padding is
        // 6 and the record is 32 bytes; an exact fit adds a full block of 16.
        int paddingLen = blockSize - (length + macLenWithType + 1) % blockSize;
        int totalLen = length + macLenWithType + paddingLen + 1;
        byte[] result = new byte[totalLen];
        
        System.arraycopy(data, offset, result, 0, length);
        
        byte[] mac = this.writeHmac.calculateMac(messageType, data, offset, length);
        System.arraycopy(mac, 0, result, length, mac.length);
        
        int paddingOffset = length + mac.length;
        // paddingLen + 1 bytes are written, the padding plus the final length byte, all holding
        // paddingLen.
        for (int i = 0; i <= paddingLen; i++) {
            result[paddingOffset + i] = (byte) paddingLen;
        }
        
        for (int i = 0; i < totalLen; i += blockSize) {
            this.encryptCipher.processBlock(result, i, result, i);
        }
        
        return result;
    }
    
    protected final byte[] computeChunk(short messageType, byte[] data, int offset, int length, 
            SecurityParameters channel) throws IOException {
        int blockSize = this.decryptCipher.getBlockSize();
        int macLength = this.readHmac.getMacLength();
        boolean error = false;
        
        // Before decrypting, the record must hold at least a MAC and the length byte and be a
        // whole number of blocks. Otherwise alert (2, 20) goes out and bad_record_mac is thrown.
        if (length < macLength + 1 || length % blockSize != 0) {
            channel.sendAlert((short) 2, (short) 20);
            throw new IOException("bad_record_mac");
        }
        
        for (int i = 0; i < length; i += blockSize) {
            this.decryptCipher.processBlock(data, i, data, i);
        }
        
        int paddingLen = data[length - 1] & 255;
        int diff = 0;
        // A padding value too large for the record sets error but still computes a MAC with zero
        // padding. Padding bytes and MAC bytes are compared through one OR of differences over
        // every byte, so failure is only decided at the end. For example, length 32 with a 20-byte
        // MAC and last byte 6 leaves 5 data bytes.
        if (length - 1 - paddingLen - macLength >= 0) {
            for (int j = 0; j <= paddingLen; j++) {
                diff |= (data[length - 1 - j] & 255) ^ paddingLen;
            }
        } else {
            error = true;
            paddingLen = 0;
        }
        
        int dataLen = length - macLength - paddingLen - 1;
        byte[] mac = this.readHmac.calculateMac(messageType, data, 0, dataLen);
        
        for (int i = 0; i < mac.length; i++) {
            diff |= data[dataLen + i] ^ mac[i];
        }
        
        if (diff != 0) {
            error = true;
        }
        
        if (error) {
            channel.sendAlert((short) 2, (short) 20);
            throw new IOException("bad_record_mac");
        }
        
        byte[] result = new byte[dataLen];
        System.arraycopy(data, 0, result, 0, dataLen);
        
        return result;
    }
    
    protected final short getTypeCode() {
        return this.version;
    }
}
