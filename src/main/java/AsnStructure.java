public final class AsnStructure extends Encodable implements IdentifierConstants
{
   private AsnSequence sequence;
   private KeyInfoValue payload;

   public AsnStructure(AsnSequence seq)
   {
      sequence = seq;

      // a missing leading tagged element shifts all following indices by one
      int v = 0;
      if(seq.getObjectAt(0) instanceof TaggedValue) {
         IntegerValue.getInstance(seq.getObjectAt(0));
      }
      else
      {
         v = -1;
         new IntegerValue(0);
      }

      // Most getInstance results are discarded. The calls act as type checks on each position.
      IntegerValue.getInstance(seq.getObjectAt(v + 1));
      AlgorithmValue.getInstance(seq.getObjectAt(v + 2));
      NameValue.getInstance(seq.getObjectAt(v + 3));
      AsnSequence targetInfo = (AsnSequence) seq.getObjectAt(v + 4);
      TimeValue.getInstance(targetInfo.getObjectAt(0));
      TimeValue.getInstance(targetInfo.getObjectAt(1));
      NameValue.getInstance(seq.getObjectAt(v + 5));
      BerHolder payloadHolder = seq.getObjectAt(v + 6);
      KeyInfoValue payloadHeader;
      // The payload may already be a KeyInfoValue, or it may be a sequence that is wrapped in one.
      // Anything else fails.
      if(payloadHolder instanceof KeyInfoValue) {
         payloadHeader = (KeyInfoValue)payloadHolder;
      } else {
         if(!(payloadHolder instanceof AsnSequence)) {
            throw new IllegalArgumentException("unknown object in factory");
         }

         payloadHeader = new KeyInfoValue((AsnSequence)payloadHolder);
      }
      payload = payloadHeader;

      // remaining elements are tagged and handled by their tag number
      TaggedValue payloadAttr;
      // The loop runs from the last element down to index v+7. Every element after the payload
      // must be tagged, or the cast fails.
      for(int i = seq.size() - (v + 6) - 1; i > 0; --i) {
         payloadAttr = (TaggedValue)seq.getObjectAt(v + 6 + i);
         switch(payloadAttr.getTagNo()) {
         case 1:
            BitStringValue.getInstance(payloadAttr);
            break;
         case 2:
            BitStringValue.getInstance(payloadAttr);
            break;
         case 3:
            ExtensionsValue.getInstance(payloadAttr);
         }
      }
   }

   public final KeyInfoValue getPayload() {
      return payload;
   }

   public final BerEncodable buildPrimitive()
   {
      return this.sequence;
   }

}
