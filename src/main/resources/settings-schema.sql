create table sys_param_categories (id numeric(10) primary key, name varchar(255) not null);
create table system_setting (id varchar(255) primary key, name varchar(255), value varchar(4000),
    category_id numeric(10), type_code numeric(10), read_only boolean default false not null);
-- the code reads this view and writes the table under it
create view gisgmp_system_settings as
    select id, name, value, category_id, type_code, read_only from system_setting;
insert into sys_param_categories values (1, 'Exchange'), (2, 'Payments');
insert into system_setting values
    ('exchange.url', 'Exchange service address', 'http://localhost:8080/exchange', 1, 1, false),
    ('exchange.timeout', 'Exchange timeout, ms', '30000', 1, 2, false),
    ('payments.batch', 'Payments per batch', '100', 2, 2, false),
    ('payments.limit', 'Payment limit', '5000', 2, 2, true);
