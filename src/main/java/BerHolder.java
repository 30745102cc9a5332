/**
 * Anything that can give its ASN.1 primitive form.
 */
public interface BerHolder {
    BerEncodable toPrimitive();
}
