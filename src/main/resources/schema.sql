-- Tables used by the accounts-payable classes (package contas_pagar).
create table CONTAS_PAGAR (
    CONTA_PAG_ID serial primary key,
    CONTA_PAG_USER integer,
    CONTA_PAG_DATA date,
    CONTA_PAG_PARCELA varchar(20),
    CONTA_PAG_MOTIVO varchar(200),
    CONTA_PAG_DOC varchar(50),
    CONTA_PAG_VALOR_INI numeric(12,2),
    CONTA_PAG_VENC date,
    CONTA_PAG_PERC_JURO numeric(8,4),
    CONTA_PAG_DATA_JURO date,
    CONTA_PAG_DIAS_JURO integer,
    CONTA_PAG_VALOR_JURO numeric(12,2),
    CONTA_PAG_VALOR numeric(12,2),
    CONTA_PAG_LOC_EST integer,
    CONTA_PAG_COMPRA integer,
    CONTA_PAG_COD_PLAN_CONTAS integer,
    CONTA_PAG_FORNEC_ID integer,
    CONTA_PAG_CLIENTE_ID integer,
    CONTA_PAG_TRANSP_ID integer,
    CONTA_PAG_LEMBRETE varchar(200),
    CONTA_PAG_VALOR_PAGO numeric(12,2),
    CONTA_PAG_DATA_PAGO date
);

create table CHEQUES (
    CHEQUE_ID serial primary key,
    CHEQUE_CLIENTE integer,
    CHEQUE_FORNECEDOR integer,
    CHEQUE_COMP varchar(10),
    CHEQUE_BANCO varchar(10),
    CHEQUE_AGENCIA varchar(10),
    CHEQUE_C1 varchar(2),
    CHEQUE_CONTA varchar(20),
    CHEQUE_C2 varchar(2),
    CHEQUE_SERIE varchar(10),
    CHEQUE_NUMERO varchar(20),
    CHEQUE_C3 varchar(2),
    CHEQUE_DT_EMISSAO date,
    CHEQUE_DT_PRE_DATADO date,
    CHEQUE_CLIENTE_DESDE varchar(20),
    CHEQUE_VALOR numeric(12,2),
    CHEQUE_OPERACAO varchar(1),
    CHEQUE_EMISSOR_NOME varchar(100),
    CHEQUE_EMISSOR_DOCUMENTO varchar(20),
    CHEQUE_EMISSOR_RG varchar(20),
    CHEQUE_EMISSOR_FONE varchar(20),
    CHEQUE_OBSERVACOES varchar(200),
    CHEQUE_CONTA_PAG integer,
    CHEQUE_STATUS integer,
    CHEQUE_LEMBRETE varchar(1)
);

create table CHEQUES_HISTORICO (
    CHEQUE_HIST_ID serial primary key,
    CHEQUE_ID integer,
    CHEQUE_HIST_DESCR varchar(200),
    CHEQUE_HIST_USER integer,
    CHEQUE_HIST_DATA timestamp default now()
);

create table CLIENTES (
    CLIENTE_ID serial primary key,
    CLIENTE_NOME varchar(100)
);

create table FORNECEDORES (
    FORNECEDOR_ID serial primary key,
    FORNECEDOR_NOME varchar(100)
);

-- One settings row; LANC_PAG_SAIDA NULL turns the automatic chart-of-accounts entry off.
create table PC_LANC_FINANCEIRO (
    LANC_PAG_SAIDA integer
);
insert into PC_LANC_FINANCEIRO (LANC_PAG_SAIDA) values (NULL);

create table ERROS (
    ERRO_ID serial primary key,
    ERRO_MODULO varchar(50),
    ERRO_CLASSE varchar(100),
    ERRO_DESCR text,
    ERRO_USER integer,
    ERRO_DATA timestamp default now()
);

create table TRANSPORTADORAS (
    TRANSPORTADORA_ID serial primary key,
    TRANSPORTADORA_NOME varchar(100)
);
