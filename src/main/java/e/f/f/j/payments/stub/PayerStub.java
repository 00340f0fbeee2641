/*
 * Carries no fields; neither constructor stores anything from its arguments.
 */
package e.f.f.j.payments.stub;

public class PayerStub {

    public PayerStub(PaymentRequest request){
        String amount = request.amount;
    }

    public PayerStub(){
    }
}
