package app.login.callback

class ChangePhoneStub
