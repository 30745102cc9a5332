public final class AsnStructure extends Encodable
{
   private Asn1Sequence sequence;
   private SequencePair payload;

   public AsnStructure(Asn1Sequence seq)
   {
      sequence = seq;

      // a missing leading tagged element shifts all following indices by one
      int v = 0;
      if(seq.getObjectAt(0) instanceof TaggedObject) {
         IntegerValue.getInstance(seq.getObjectAt(0));
      }
      else
      {
         v = -1;
         new IntegerValue(0);
      }

      // Most getInstance results are discarded. The calls act as type checks on each position.
      IntegerValue.getInstance(seq.getObjectAt(v + 1));
      SubjectInfo.getInstance(seq.getObjectAt(v + 2));
      Asn1Sequence.getInstance(seq.getObjectAt(v + 3));
      Asn1Sequence targetInfo = (Asn1Sequence) seq.getObjectAt(v + 4);
      Time.getInstance(targetInfo.getObjectAt(0));
      Time.getInstance(targetInfo.getObjectAt(1));
      Asn1Sequence.getInstance(seq.getObjectAt(v + 5));
      BerHolder payloadHolder = seq.getObjectAt(v + 6);
      SequencePair payloadHeader;
      // The payload may already be a SequencePair, or it may be a sequence that is wrapped in one.
      // Anything else fails.
      if(payloadHolder instanceof SequencePair) {
         payloadHeader = (SequencePair)payloadHolder;
      } else {
         if(!(payloadHolder instanceof Asn1Sequence)) {
            throw new IllegalArgumentException("unknown object in factory");
         }

         payloadHeader = new SequencePair((Asn1Sequence)payloadHolder);
      }
      payload = payloadHeader;

      // remaining elements are tagged and handled by their tag number
      TaggedObject payloadAttr;
      // The loop runs from the last element down to index v+7. Every element after the payload
      // must be tagged, or the cast fails.
      for(int i = seq.size() - (v + 6) - 1; i > 0; --i) {
         payloadAttr = (TaggedObject)seq.getObjectAt(v + 6 + i);
         switch(payloadAttr.getTagNo()) {
         case 1:
            BitStringValue.getInstance(payloadAttr);
            break;
         case 2:
            BitStringValue.getInstance(payloadAttr);
            break;
         case 3:
            Asn1Sequence.getInstance(payloadAttr.getObject());
         }
      }
   }

   public final SequencePair getPayload() {
      return payload;
   }

   public final BerEncodable buildPrimitive()
   {
      return this.sequence;
   }

}
