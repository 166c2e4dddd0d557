package app.login.callback

class LoginStub
